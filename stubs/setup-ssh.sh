#!/usr/bin/env bash
# Stand-in for the database host behind SSH and for a user's computer that reaches it only
# through the login dialog's SSH tunnel. Run as root; safe to run again.
#  - Debian's OpenSSH server (openssh-server) as the SSH host: an sshd of its own
#    (config /etc/clinicum-ssh/sshd_config) on 10.231.7.1:22, password login for the test user
#    clinicumssh / clinicumssh only, local port forwarding allowed. The tunnel's target
#    "localhost:3307" is then the database of db/setup.sh.
#  - The network namespace clinicum-sshclient (veth clinssh1 10.231.7.2 <-> clinssh0 10.231.7.1)
#    stands for the user's computer: its 127.0.0.1:3307 is free for the tunnel (on this machine
#    the database holds it) and it has no other way to the database.
#    stubs/bin/java-sshclient runs java in it (surefire: -Djvm=stubs/bin/java-sshclient).
# Login there: SSH user clinicumssh, password clinicumssh, server 10.231.7.1; database DEMO / demo.
set -e

NS=clinicum-sshclient
HOSTIP=10.231.7.1
CLIENTIP=10.231.7.2
SSHUSER=clinicumssh
SSHPASS=clinicumssh
CONF=/etc/clinicum-ssh/sshd_config
PIDFILE=/run/clinicum-sshd.pid

if [ ! -x /usr/sbin/sshd ] || ! command -v ip >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openssh-server iproute2 >/dev/null
fi

# The test user: a password, no shell (the tunnel needs none).
id "$SSHUSER" >/dev/null 2>&1 || useradd -M -d /nonexistent -s /usr/sbin/nologin "$SSHUSER"
echo "$SSHUSER:$SSHPASS" | chpasswd

# The client's namespace and the link to this machine.
ip netns list | grep -qw "$NS" || ip netns add "$NS"
ip netns exec "$NS" ip link set lo up
if ! ip link show clinssh0 >/dev/null 2>&1; then
  ip link add clinssh0 type veth peer name clinssh1
  ip link set clinssh1 netns "$NS"
fi
ip addr show dev clinssh0 | grep -q "$HOSTIP/" || ip addr add "$HOSTIP/30" dev clinssh0
ip link set clinssh0 up
ip netns exec "$NS" sh -c "ip addr show dev clinssh1 | grep -q '$CLIENTIP/' || ip addr add $CLIENTIP/30 dev clinssh1; ip link set clinssh1 up"

# The SSH server.
ssh-keygen -A >/dev/null
mkdir -p /etc/clinicum-ssh /run/sshd
cat > "$CONF" <<EOF
ListenAddress $HOSTIP:22
AddressFamily inet
PidFile $PIDFILE
HostKey /etc/ssh/ssh_host_ed25519_key
HostKey /etc/ssh/ssh_host_rsa_key
HostKey /etc/ssh/ssh_host_ecdsa_key
AllowUsers $SSHUSER
PermitRootLogin no
PasswordAuthentication yes
KbdInteractiveAuthentication no
UsePAM no
AllowTcpForwarding local
X11Forwarding no
PermitTTY no
EOF
/usr/sbin/sshd -t -f "$CONF"
if ! { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }; then
  /usr/sbin/sshd -f "$CONF"
fi
for i in $(seq 1 20); do
  ip netns exec "$NS" bash -c "</dev/tcp/$HOSTIP/22" 2>/dev/null && exit 0
  sleep 0.5
done
echo "sshd on $HOSTIP:22 does not answer in $NS" >&2
exit 1
